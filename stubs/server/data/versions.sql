-- The stand-in for the vendor's HTTP server: the app package on offer (the installed versionCode is 1).
INSERT INTO app_versions (VersionCode, VersionName, FileName) VALUES (2, '1.1', 'jalnefen-1.1.apk');

-- The stand-in for the vendor's HTTP server: its own tables (made fresh in memory at each start).

-- accounts: one per trial (anonymous, age group only) or signed-up user; UserPass is the lowercase
-- MD5 of the password, as the app keeps it.
CREATE TABLE accounts (
	UserID INTEGER PRIMARY KEY AUTOINCREMENT,
	UserName TEXT NOT NULL DEFAULT '', UserEmail TEXT NOT NULL DEFAULT '', UserMobile TEXT NOT NULL DEFAULT '',
	UserQQ TEXT NOT NULL DEFAULT '', UserDevice TEXT NOT NULL DEFAULT '', UserPass TEXT NOT NULL DEFAULT '',
	UserActivation TEXT NOT NULL DEFAULT '', UserPm TEXT NOT NULL DEFAULT '', UserLastLog TEXT NOT NULL DEFAULT '',
	UserRegTime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
-- trial accounts start at 10001
INSERT INTO sqlite_sequence (name, seq) VALUES ('accounts', 10000);

-- profiles: what saveUserData stores; UserAgeGroup is the trial's timeLife (青年/中年/老年), used
-- while UserBirth is empty.
CREATE TABLE profiles (
	UserID INTEGER PRIMARY KEY REFERENCES accounts(UserID),
	UserNickname TEXT NOT NULL DEFAULT '', UserSex TEXT NOT NULL DEFAULT '', UserHeight TEXT NOT NULL DEFAULT '',
	UserWeight TEXT NOT NULL DEFAULT '', UserBirth TEXT NOT NULL DEFAULT '', UserEffect TEXT NOT NULL DEFAULT '',
	UserLobor TEXT NOT NULL DEFAULT '', UserProv TEXT NOT NULL DEFAULT '', UserTCM TEXT NOT NULL DEFAULT '',
	UserAgeGroup TEXT NOT NULL DEFAULT '');

-- user_needs: the daily needs getRNI last computed for a user (RType as the app names them).
CREATE TABLE user_needs (UserID INTEGER NOT NULL, RType TEXT NOT NULL, RValue INTEGER NOT NULL,
	Computed TEXT NOT NULL DEFAULT (datetime('now', 'localtime')), PRIMARY KEY (UserID, RType));

-- synced_lists: today's list as syncMenu sends it (position in the app's numbering, bought flag).
CREATE TABLE synced_lists (UserID TEXT NOT NULL, SyncDate TEXT NOT NULL, Position INTEGER NOT NULL,
	FoodID TEXT NOT NULL, Bought INTEGER NOT NULL, PRIMARY KEY (UserID, SyncDate, Position));

-- statistics: app starts (statistic.php) and screen times (statisticTimes.php).
CREATE TABLE app_starts (ID INTEGER PRIMARY KEY AUTOINCREMENT, UserID TEXT NOT NULL,
	Received TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
CREATE TABLE screen_times (ID INTEGER PRIMARY KEY AUTOINCREMENT, UserID TEXT NOT NULL, ActName TEXT NOT NULL,
	StartTime INTEGER NOT NULL, StopTime INTEGER NOT NULL, DeviceId TEXT, PhoneNumber TEXT, Sdk TEXT, Model TEXT,
	Release TEXT, Received TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));

-- feedback and exception reports.
CREATE TABLE feedback (ID INTEGER PRIMARY KEY AUTOINCREMENT, UserID TEXT NOT NULL, Content TEXT NOT NULL,
	Received TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
CREATE TABLE exceptions (ID INTEGER PRIMARY KEY AUTOINCREMENT, Text TEXT NOT NULL,
	Received TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));

-- need_levels: food-group grams a day by energy level (balanced-diet pattern of the Chinese
-- dietary guidelines); getRNI interpolates between levels. Grains and tubers are raw weights.
CREATE TABLE need_levels (Energy INTEGER PRIMARY KEY, Grain INTEGER, Tuber INTEGER, Vege INTEGER,
	Fruit INTEGER, Meat INTEGER, Egg INTEGER, Aquatic INTEGER, Milk INTEGER, Soy INTEGER, Nuts INTEGER,
	Fats INTEGER, Salt INTEGER);

-- goal_energy: energy factor for health goals (EffectShow) that change the day's energy.
CREATE TABLE goal_energy (EffectShow TEXT PRIMARY KEY, Factor REAL NOT NULL);

-- dishes: the dish set; Method is the cooking method (煮 蒸 炒 烤 炸 焖, or another); Steps are
-- "N.text。" joined by "###". dish_items: main ingredients (names of foods in cscpb.db), seasonings
-- and condiments with their dosages, in order.
CREATE TABLE dishes (DishID INTEGER PRIMARY KEY, Name TEXT NOT NULL, Efficacy TEXT NOT NULL, Taste TEXT NOT NULL,
	Method TEXT NOT NULL, Steps TEXT NOT NULL);
CREATE TABLE dish_items (DishID INTEGER NOT NULL REFERENCES dishes(DishID), Kind TEXT NOT NULL
	CHECK (Kind IN ('main', 'seasoning', 'condiment')), Position INTEGER NOT NULL, Name TEXT NOT NULL,
	Dosage TEXT NOT NULL, PRIMARY KEY (DishID, Kind, Position));

-- buying_tips: how to choose a food, by food name (FoodNameForUser) or, for the others, by kind
-- (FoodType) with FoodName ''.
CREATE TABLE buying_tips (FoodType TEXT NOT NULL, FoodName TEXT NOT NULL, Look TEXT NOT NULL,
	Touch TEXT NOT NULL, Smell TEXT NOT NULL, Listen TEXT NOT NULL, Taste TEXT NOT NULL,
	PRIMARY KEY (FoodType, FoodName));

-- food_texts: the food detail's texts by food name: who it suits, an introduction, its effect.
CREATE TABLE food_texts (FoodName TEXT PRIMARY KEY, Suit TEXT NOT NULL, Intro TEXT NOT NULL, Effect TEXT NOT NULL);

-- extra_foods: extra-meal (snack) foods by the kinds ExtraMealActivity names.
CREATE TABLE extra_foods (ID INTEGER PRIMARY KEY, FoodName TEXT NOT NULL, FoodCategory TEXT NOT NULL);

-- app_versions: packages on offer to UpdateManager; the file is served from data/.
CREATE TABLE app_versions (VersionCode INTEGER PRIMARY KEY, VersionName TEXT NOT NULL, FileName TEXT NOT NULL);

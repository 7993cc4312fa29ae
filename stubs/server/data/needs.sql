-- The stand-in for the vendor's HTTP server: data getRNI computes daily needs from.

-- Food amounts (g/day) by energy level, after the balanced-diet pattern of the Chinese dietary
-- guidelines (2016): grains, tubers, vegetables, fruit, meat, eggs, aquatic foods, milk, soy beans,
-- nuts, cooking oil, salt.
INSERT INTO need_levels (Energy, Grain, Tuber, Vege, Fruit, Meat, Egg, Aquatic, Milk, Soy, Nuts, Fats, Salt) VALUES
	(1000,  85,   0, 200, 150,  15, 20,  15, 500,  5,  0, 18, 2),
	(1200, 100,   0, 250, 150,  25, 25,  20, 500, 15,  0, 23, 3),
	(1400, 150,   0, 300, 150,  40, 25,  40, 350, 15, 10, 23, 4),
	(1600, 200,  50, 300, 200,  40, 40,  40, 300, 15, 10, 25, 6),
	(1800, 225,  50, 400, 200,  50, 40,  50, 300, 15, 10, 25, 6),
	(2000, 250,  75, 450, 300,  50, 50,  50, 300, 15, 10, 25, 6),
	(2200, 275,  75, 450, 300,  75, 50,  75, 300, 25, 10, 25, 6),
	(2400, 300, 100, 500, 350,  75, 50,  75, 300, 25, 10, 30, 6),
	(2600, 350, 125, 500, 350,  75, 50,  75, 300, 25, 10, 30, 6),
	(2800, 375, 125, 500, 400, 100, 50, 100, 300, 25, 10, 30, 6),
	(3000, 400, 125, 600, 400, 100, 50, 125, 300, 25, 10, 35, 6);

-- Health goals that change the day's energy: losing weight about a fifth less, gaining a tenth more.
INSERT INTO goal_energy (EffectShow, Factor) VALUES ('减肥', 0.8), ('增肥', 1.1);

-- Buildings (asset buildings-v2.sqlite) in Vladikavkaz: x = latitude, y = longitude, polygon "(lat,lon),(lat,lon),...".
-- building is written without a space ("8а"); the main database keeps "8 а". Built by tools/make-databases.sh.
PRAGMA user_version = 1;
CREATE TABLE buildings (_id INTEGER PRIMARY KEY, street_id INTEGER, street TEXT, building TEXT, polygon TEXT, x REAL, y REAL);
CREATE TEMP TABLE b (street_id INTEGER, street TEXT, building TEXT, x REAL, y REAL);
INSERT INTO b VALUES
 (1, 'Мира', '2', 43.0226, 44.6818), (1, 'Мира', '5', 43.0240, 44.6816), (1, 'Мира', '11', 43.0255, 44.6813),
 (1, 'Мира', '19', 43.0275, 44.6810), (1, 'Мира', '25', 43.0290, 44.6808), (1, 'Мира', '30', 43.0305, 44.6806),
 (2, 'Коста', '12', 43.0310, 44.6866), (2, 'Коста', '28', 43.0342, 44.6843), (2, 'Коста', '71', 43.0410, 44.6822),
 (3, 'Кирова', '22', 43.0278, 44.6790), (3, 'Кирова', '40', 43.0284, 44.6860), (3, 'Кирова', '51', 43.0287, 44.6900),
 (4, 'Маркуса', '8а', 43.0250, 44.6897), (4, 'Маркуса', '14', 43.0280, 44.6894), (4, 'Маркуса', '20', 43.0300, 44.6892),
 (5, 'Московская', '2', 43.0510, 44.6558), (5, 'Московская', '40', 43.0560, 44.6602),
 (6, 'Джикаева', '12', 43.0070, 44.6702), (0, 'Садовая', '3', 43.0150, 44.6640);
INSERT INTO buildings (street_id, street, building, polygon, x, y)
 SELECT street_id, street, building,
  printf('(%.5f,%.5f),(%.5f,%.5f),(%.5f,%.5f),(%.5f,%.5f)', x - 0.0002, y - 0.0003, x - 0.0002, y + 0.0003,
   x + 0.0002, y + 0.0003, x + 0.0002, y - 0.0003), x, y FROM b;

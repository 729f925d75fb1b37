-- The main database of update 1700000000 on the server stand-in: main.sql plus one new cafe.
INSERT INTO organizations VALUES
 (13000, 'Кафе «Нартон»', 'кафе нартон', 'пр. Мира, 21', 'Пн-Вс 10:00-22:00', '', '', '362040', 1, 1, '21', 43.0280, 44.6809);
INSERT INTO links_org (lorg_org_id, lorg_cat_id) VALUES (13000, 3720);
INSERT INTO phones (ph_number, ph_owner, ph_org_id) VALUES ('8 (8672) 53-13-00', '', 13000);

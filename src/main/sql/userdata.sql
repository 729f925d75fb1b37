-- User data database (asset userdata.sqlite): empty tables the app fills. Built by tools/make-databases.sh.
PRAGMA user_version = 7;
-- description keys: 'installation date', 'send date', 'device id' and the launch counters
CREATE TABLE main_info_table (_id INTEGER PRIMARY KEY, description TEXT, info TEXT);
CREATE TABLE viewed_organizations (_id INTEGER PRIMARY KEY, org_id INTEGER, times INTEGER);
CREATE TABLE fav_organizations (_id INTEGER PRIMARY KEY, org_id INTEGER);
CREATE TABLE searched_queries (_id INTEGER PRIMARY KEY, query TEXT, type INTEGER, time TEXT);

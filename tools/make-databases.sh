#!/usr/bin/env bash
# Builds the app's data assets from readable sources (needs the sqlite3 CLI):
#  - the SQLite assets in src/main/assets from the SQL text in src/main/sql, and the database of the
#    newest update on the server stand-in (stubs/server-data/updates.example);
#  - src/main/assets/bannerscache: the first banners XML and its images under the names the app
#    looks them up by (MD5 of their URL), copied from the server stand-in's update 1424187269.
set -euo pipefail
cd "$(dirname "$0")/.."
build() {
  out=$1; shift
  rm -f "$out"
  cat "$@" | sqlite3 "$out"
}
build src/main/assets/022f6dfc11e40f9a045bc17fd9f1388e src/main/sql/main.sql
build src/main/assets/userdata.sqlite src/main/sql/userdata.sql
build src/main/assets/mtaxiRoutsNew.sqlite src/main/sql/mtaxi.sql
build src/main/assets/buildings-v2.sqlite src/main/sql/buildings.sql
updates=stubs/server-data/updates.example/app_updates
build $updates/1700000000/directory.sqlite src/main/sql/main.sql src/main/sql/update-1700000000.sql

md5() { printf '%s' "$1" | md5sum | cut -c1-32; }
cache=src/main/assets/bannerscache
rm -rf $cache && mkdir -p $cache
cp $updates/1424187269/update.xml $cache/$(md5 "http://updates.example/app_updates/1424187269/update.xml")
for png in $updates/1424187269/banners/*.png; do
  cp "$png" $cache/$(md5 "http://updates.example/app_updates/1424187269/banners/$(basename "$png")")
done

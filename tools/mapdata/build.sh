#!/usr/bin/env bash
# Builds the offline map data from tools/mapdata/vladikavkaz.osm: the GraphHopper 0.3 graph
# (src/main/assets/vladikavkaz3, CAR and FOOT) and the mapsforge map file
# (src/main/assets/vladikavkaz-v3.map). Run from anywhere: bash tools/mapdata/build.sh
set -euo pipefail
cd "$(dirname "$0")/../.."
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
mvn -B -q dependency:build-classpath -Dmdep.outputFile="$work/cp.txt" >/dev/null
cp="$(cat "$work/cp.txt")"
javac -d "$work" -cp "$cp" tools/mapdata/*.java
rm -rf src/main/assets/vladikavkaz3
java --add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/jdk.internal.ref=ALL-UNNAMED \
    -cp "$work:$cp" BuildGraph tools/mapdata/vladikavkaz.osm src/main/assets/vladikavkaz3 | grep -v DEBUG
java -cp "$work:$cp" WriteMapFile tools/mapdata/vladikavkaz.osm src/main/assets/vladikavkaz-v3.map

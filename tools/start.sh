#!/usr/bin/env bash
# The start: builds what it needs, then runs the app from its launcher under Robolectric, with the
# server stand-in up (StartApp), and leaves the screen reached in target/start/.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/setup.sh
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
echo "screen reached: target/start/screen.png, its view tree: target/start/views.txt"

#!/usr/bin/env bash
# The start: builds, starts the backend stand-in, launches the app's launcher activity under
# Robolectric, signs in with EMAIL and PASSWORD and prints the main screen. Needs root (port 443).
set -euo pipefail
cd "$(dirname "$0")/.."
[ $# -eq 2 ] || { echo "usage: bash scripts/start.sh EMAIL PASSWORD"; exit 2; }
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.email="$1" -Dstart.password="$2" 2>&1 | grep -E '^(Main screen|Tabs|Sign-in screen|The account)|ERROR'

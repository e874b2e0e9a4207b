#!/usr/bin/env bash
# Unzips each AAR that the copy step put in target/aar-files into target/aars/<artifact>.
set -euo pipefail
cd "$(dirname "$0")/target"
for f in aar-files/*.aar; do
  d=aars/$(basename "$f" .aar)
  [ "$d/classes.jar" -nt "$f" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
done

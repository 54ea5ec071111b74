#!/bin/bash
# Lays out the app's sources for the compilers: target/src-main mirrors src/main/java with symbolic
# links, leaving out every path listed in tools/excluded-sources.txt (the build's one exclusion list).
set -euo pipefail
T="$(mkdir -p "$1" && cd "$1" && pwd)"; SRC="$(pwd)/src/main/java"; OUT="$T/src-main"
rm -rf "$OUT"; mkdir -p "$OUT"
LIST="$(pwd)/tools/excluded-sources.txt"
excluded() {
  local p="$1"
  while IFS= read -r e; do
    e="${e%%#*}"; e="${e%"${e##*[![:space:]]}"}"; [ -z "$e" ] && continue
    case "$p" in "$e"|"$e"/*) return 0 ;; esac
  done < "$LIST"
  return 1
}
cd "$SRC"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort | while IFS= read -r f; do
  excluded "$f" && continue
  mkdir -p "$OUT/$(dirname "$f")"
  ln -s "$SRC/$f" "$OUT/$f"
done

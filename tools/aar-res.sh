#!/bin/bash
# Unpacks the AARs the build depends on, puts their classes on the classpath (target/classes, and
# target/test-classes for test-only AARs), makes their res/ readable for Debian's aapt (v1), and runs
# aapt once: R.java for the app's packages and every library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
T="$(cd "$1" && pwd)"; APP_PKG="$2"; FRAMEWORK="$3"
ROOT="$(pwd)"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
unpack() { # aar, classes dir
  local aar="$1" dest="$2" name; name="$(basename "$aar" .aar)"
  local dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ ! -f "$dir/.unzipped-$(basename "$dest")" ]; then
    if [ -f "$dir/classes.jar" ]; then (cd "$dest" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/libs" ]; then for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$dest" && jar xf "$j"); done; fi
    rm -rf "$dest/META-INF/"*.kotlin_module.none 2>/dev/null || true
    touch "$dir/.unzipped-$(basename "$dest")"
  fi
}
RUNTIME=$(tr ':' '\n' < "$T/aar-list.txt" | grep -v '^$' || true)
TESTONLY=$(tr ':' '\n' < "$T/aar-test-list.txt" | grep -v '^$' | grep -vxF -f <(echo "$RUNTIME") || true)
RES_ARGS=(); PKGS=()
for aar in $RUNTIME; do
  unpack "$aar" "$T/classes"
  dir="$T/aar/$(basename "$aar" .aar)"
  # The scanner core's R is the project's own (me/dm7/barcodescanner/core/R$*.java, values in src/main/res).
  grep -q 'package="me.dm7.barcodescanner.core"' "$dir/AndroidManifest.xml" && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
for aar in $TESTONLY; do unpack "$aar" "$T/test-classes"; done
EXTRA=$( (echo ru.maturcar.app; printf '%s\n' "${PKGS[@]}") | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
ASSETS=(); [ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$ROOT/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$T/generated-sources/r" --custom-package "$APP_PKG" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

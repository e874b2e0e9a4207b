#!/usr/bin/env bash
# Makes R (target/generated-sources/r) and the resource package with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/generated-sources/r; mkdir -p $T/aar-res $T/generated-sources/r

# aapt v1 rewrites of the AARs' resources, on copies.
res_args=() pkgs=()
for aar in tools/aars/target/aars/*/; do
  name=$(basename "$aar")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  [ -d "$aar/res" ] || continue
  out=$T/aar-res/$name
  if [ ! -d "$out" ]; then
    cp -r "$aar/res" "$out"
    find "$out" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$out" -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
  res_args+=(-S "$out")
done
# Every R package the code imports, and each AAR's own.
code_pkgs=$(grep -rhoE '\b(de\.talnolor(\.[a-z]+)*)\.R\b' src/main/java | sed 's/\.R$//' | sort -u)
extra=$(printf '%s\n' $code_pkgs "${pkgs[@]}" | grep -v '^app\.talnolor$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "$extra"

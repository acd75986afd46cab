#!/usr/bin/env bash
# Builds the resource table with Debian's aapt v1: resources.ap_ in the build folder (read by Robolectric) and
# the R classes of the AARs (compiled with the app). The app's own R.java is the checked-in one, so
# the one aapt writes for the app package is thrown away; res/values/public.xml pins its ids.
# Arguments: the AAR resource folders and their R packages, each colon separated (set by the AAR
# extension), the target SDK and the build folder.
set -euo pipefail
cd "$(dirname "$0")/.."
resdirs="$1"; packages="$2"; target_sdk="$3"; out="$4"
gen="$out/generated-sources/aapt"
rm -rf "$gen" && mkdir -p "$gen" "$out/generated-test-resources/com/android/tools"
args=(-S src/main/res)
IFS=: read -ra dirs <<< "$resdirs"
for d in "${dirs[@]}"; do [ -n "$d" ] && args+=(-S "$d"); done
aapt package -f --auto-add-overlay --no-version-vectors -m -J "$gen" -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" \
  --min-sdk-version 24 --target-sdk-version "$target_sdk" --extra-packages "$packages" "${args[@]}"
rm -f "$gen/br/com/jaltania/entregador/R.java"
cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=br.com.jaltania.entregador
PROPS

#!/usr/bin/env bash
# Run by Maven in generate-sources: puts every AAR's classes on the class path, makes R and the
# resource package with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# Unzips the classes of each AAR in $1 into $2; androidx first, so the support copies win.
unpack() {
  local dir=$1 out=$2 tmp
  mkdir -p "$out"
  [ -d "$dir" ] || return 0
  tmp=$(mktemp -d)
  for aar in $(ls "$dir"/androidx.*.aar 2>/dev/null; ls "$dir"/*.aar | grep -v '/androidx\.'); do
    name=$(basename "$aar" .aar)
    mkdir -p "$tmp/$name"
    unzip -q -o "$aar" -d "$tmp/$name"
    for jar in "$tmp/$name"/classes.jar "$tmp/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
  done
  rm -f "$out/META-INF/MANIFEST.MF"
  mv "$tmp" "$T/aar-$(basename "$out")"
}

rm -rf "$T"/aar-classes "$T"/aar-test-classes
unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"
rm -rf "$T/aars"

# R for the app and every library package; only the support and plain libraries' res go to aapt.
res=() packages=()
for d in "$T"/aar-classes/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ]; then packages+=("$pkg"); fi
  case "$(basename "$d")" in
    androidx.*) ;;
    *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;;
  esac
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$T/generated-sources/aapt"
mkdir -p "$T/generated-sources/aapt" "$T/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_"
find "$T/generated-sources/aapt" -name Manifest.java -delete

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/aapt/resources.ap_
android_custom_package=com.ixlelio.hjk
EOF

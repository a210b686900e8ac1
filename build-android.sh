#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs onto the class path, links their resources and src/main/res with Debian's aapt2,
# writes the app's R and each library's R (ids from the app's R.txt), and Robolectric's test_config.properties.
set -euo pipefail
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/res" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res" "$T/generated-sources/r" "$T/classes" "$T/tmp" "$T/test-classes/com/android/tools"
links=()
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d "$T/classes" -x "META-INF/*" >/dev/null 2>&1; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$T/res/$(basename "$d").zip"
    links+=(-R "$T/res/$(basename "$d").zip")
  fi
done
aapt2 compile --dir src/main/res -o "$T/res/app.zip"
mkdir -p src/main/assets
aapt2 link -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay "${links[@]}" -R "$T/res/app.zip" \
  -A src/main/assets --java "$T/generated-sources/r" --output-text-symbols "$T/R.txt" -o "$T/resources.apk"
# Each library's R: its own R.txt names, the app's values, grouped by package.
for d in "$T"/aar/*/; do
  [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  cat "$d/R.txt" >> "$T/aar/$pkg.rtxt"
done
for f in "$T"/aar/*.rtxt; do
  pkg=$(basename "$f" .rtxt)
  [ "$pkg" = nl.alvinor.socie ] && continue
  out=$T/generated-sources/r/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk 'NR == FNR { want[$2 " " $3] = 1; next } ($2 " " $3) in want' "$f" "$T/R.txt" | sort -k2,2 -s | awk -v pkg="$pkg" '
    BEGIN { print "package " pkg ";\npublic final class R {" }
    { if ($2 != cur) { if (cur != "") print "}"; cur = $2; print "public static final class " cur " {" }
      type = $1; name = $3; $1 = $2 = $3 = ""; sub(/^ +/, "")
      print "public static " type " " name " = " $0 ";" }
    END { if (cur != "") print "}"; print "}" }' > "$out"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=nl.alvinor.socie
PROPS

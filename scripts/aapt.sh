#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run at generate-sources:
# puts each AAR's classes on the class path, links all resources with Debian's aapt2,
# writes the library R classes, and tells Robolectric where the linked resources are.
# $1: the dependency class path that maven-dependency-plugin wrote.
set -eu
cd "$(dirname "$0")/.."
T=target; CAP=node_modules/@capacitor/android/capacitor/src/main
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/generated-sources/r
res=(); pkgs=com.getcapacitor.android
for a in $(tr ':' '\n' < "$1" | grep '\.aar$'); do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d $T/classes; done
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  if [ -d "$d/res" ]; then aapt2 compile --dir "$d/res" -o "$d.zip"; res+=(-R "$d.zip"); fi
done
aapt2 compile --dir $CAP/res -o $T/aar/capacitor.zip
aapt2 compile --dir src/main/res -o $T/aar/app.zip

# core's values name android:attr/lStar (API 31), which Debian's framework-res.apk (API 29) lacks:
# a second framework holding only that public attribute, at its id in android-all 15.
L=$T/aar/lstar; mkdir -p $L/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $L/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $L/res/values/lstar.xml
aapt2 compile --dir $L/res -o $L.zip
aapt2 link -x -o $L.apk --manifest $L/AndroidManifest.xml $L.zip

# The checked-in R.java keeps its ids: pin them (a style's _ is . in its resource name).
awk '/static final class/ {t=$5} /static int/ {n=$4; if (t=="style") gsub("_",".",n);
  printf "app.bott.phone:%s/%s = 0x%08x\n", t, n, $6}' src/main/java/app/bott/phone/R.java > $T/aar/stable.txt
aapt2 link -o $T/resources.ap_ -I $FW -I $L.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${res[@]}" -R $T/aar/capacitor.zip -R $T/aar/app.zip -A src/main/assets -A $CAP/assets \
  --java $T/generated-sources/r --extra-packages $pkgs --stable-ids $T/aar/stable.txt --emit-ids $T/aar/ids.txt
rm $T/generated-sources/r/app/bott/phone/R.java
awk 'NR==FNR {want[$1]=$3; next} ($1 in want) && want[$1]!=$3 {print "id differs from R.java: " $0; bad=1}
  END {exit bad}' $T/aar/stable.txt $T/aar/ids.txt

P=$T/test-classes/com/android/tools; mkdir -p $P
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=app.bott.phone\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $P/test_config.properties

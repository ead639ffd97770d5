#!/bin/bash
# Puts the Android libraries (AARs that Maven copies to target/aars) into the build: their
# classes go to target/classes, their resources are linked with the app's by Debian's aapt into
# R.java (target/generated-sources/r) and the resource APK that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-res $T/generated-sources/r $T/aar $T/classes $T/kotlin-classes; mkdir -p $T/aar
mkdir -p $T/aar-res $T/generated-sources/r $T/classes/com/android/tools
for f in $T/aars/*.aar; do unzip -qo "$f" -d $T/aar/$(basename "$f" .aar); done
packages=de.berlinermorgenpost.android:com.velrotor.reader:com.velrotor.reader.base:com.velrotor.reader.openidappauth:com.velrotor.reader.snowplow:com.velrotor.reader.dfp:com.velrotor.reader.audio.universe:app.webmodule:resources:dk.velrotor.news_modules:dk.velrotor.search:dk.velrotor.archive_teaser:dk.velrotor.publication:dk.velrotor.section:dk.velrotor.dfp:dk.velrotor.newest_issue:dk.velrotor.archive:dk.velrotor.my_downloads
resdirs=()
for aar in $T/aar/*/; do
  name=$(basename "$aar")
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $T/classes
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    cp -r "$aar/res" $T/aar-res/$name
    find $T/aar-res/$name -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"\s+(name="android:)#<attr \1#g' {} +
    find $T/aar-res/$name -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    resdirs+=(-S $T/aar-res/$name)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
chmod -R u+rwX,go+rX $T/classes
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=de.berlinermorgenpost.android
PROPS

#!/usr/bin/env bash
# Android part of the build, run by Maven (antrun) in generate-sources:
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar, putting their classes
#     (classes.jar and libs/*.jar) into target/classes, where javac and surefire see them;
#  2. links src/main/res with each AAR's res against Debian's framework-res.apk with aapt,
#     making R.java (for the app and every AAR package with resources) and target/resources.ap_;
#  3. writes the test_config.properties through which Robolectric finds that apk, the manifest and the assets.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked

if [ ! -f $unpacked/.done ]; then
  rm -rf $unpacked
  mkdir -p $unpacked $target/classes
  for aar in $(find $target/aar -name '*.aar' | sort); do
    rel=${aar#$target/aar/}
    dir=$unpacked/${rel//\//_}
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then
        unzip -qq -o "$jar" -x 'META-INF/*' -d $target/classes || [ $? = 11 ]  # 11: an empty jar
      fi
    done
  done
  touch $unpacked/.done
fi

res_args=(-S src/main/res)
packages=()
for dir in $(find $unpacked -mindepth 1 -maxdepth 1 -type d | sort); do
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

mkdir -p $target/generated-sources/r src/main/assets
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I $framework --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $target/generated-sources/r -F $target/resources.ap_

config=$target/test-classes/com/android/tools
mkdir -p $config
cat > $config/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=ru.dorberio.allosetia
PROPS

# Makes R and the resource package with Debian's aapt; the app's assets and stubs/assets are merged into target/assets.
set -e
T=target; rm -rf $T/aarx $T/assets; mkdir -p $T/aarx $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/assets
cp -r src/main/assets/. stubs/assets/. $T/assets/
S=""; P=""
for a in $T/aar/*.aar; do d=$T/aarx/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); P="$P${P:+:}$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages $P -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<E
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.ralvatro.apartedgpt
E

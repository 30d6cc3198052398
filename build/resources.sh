#!/bin/bash
# Links the app's and its AARs' resources with aapt, writes R classes, puts the AARs' classes on the
# class path, and builds the native stand-ins (stubs/native/NAME.c -> target/native/libNAME.so).
set -e
T=target
mkdir -p $T/generated-sources/aapt $T/classes $T/test-classes/com/android/tools
S=""; P=""
for a in $T/aar/*.aar; do
  d=${a%.aar}; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  if [ -d $d/res ]; then
    grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
    S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt -F $T/resources.ap_ --extra-packages ${P#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.calmeria.rd.kiosk.hw.sprial
EOP
JH=$(dirname $(dirname $(readlink -f $(which javac))))
mkdir -p $T/native
for c in stubs/native/*.c; do gcc -shared -fPIC -I$JH/include -I$JH/include/linux -o $T/native/lib$(basename $c .c).so $c; done

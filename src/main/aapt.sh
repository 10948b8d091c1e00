#!/bin/bash
# Unpacks the AARs that Maven copied to <build dir>/aar: their classes go to <build dir>/classes, their
# resources are compiled with src/main/res into R.java (for the app and each library package)
# and, with src/main/assets, into <build dir>/resources.ap_, which Robolectric loads. React Native's
# AAR and the Java sources of react-native-svg and react-native-linear-gradient come from their npm packages.
set -e
cd "$(dirname "$0")/../.."
t=${1:-target}
out=$t/generated-sources/r
mkdir -p "$out" "$t/classes" "$t/npm"
npm_get() { # name@version path-in-package destination
  [ -e "$3" ] && return 0
  local tgz=$(cd "$t/npm" && npm pack -q "$1" | tail -1)
  rm -rf "$t/npm/package" && tar xzf "$t/npm/$tgz" -C "$t/npm" "package/$2" && mkdir -p "$(dirname "$3")" && mv "$t/npm/package/$2" "$3"
}
npm_get react-native@0.57.8 android/com/facebook/react/react-native/0.57.8/react-native-0.57.8.aar "$t/aar/react-native.aar"
npm_get react-native-svg@8.0.10 android/src "$t/npm/react-native-svg/android/src"
npm_get react-native-linear-gradient@2.5.3 android/src "$t/npm/react-native-linear-gradient/android/src"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x "META-INF/*" -d "$t/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x "META-INF/*" -d "$t/classes"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$out" -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages "$extra"} -F "$t/resources.ap_"

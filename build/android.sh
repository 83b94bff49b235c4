#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unzips the support library AARs (copied by
# maven-dependency-plugin) onto the class paths, then makes R and the resource package that
# Robolectric loads with Debian's aapt.
set -euo pipefail
t=target
rm -rf "$t/aar/x"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for scope in compile test; do
  out="$t/classes"
  [ "$scope" = test ] && out="$t/test-classes"
  while IFS= read -r aar; do
    d="$t/aar/x/$(dirname "${aar#$t/aar/}" | tr / _)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      # Exit code 11: the jar holds nothing but META-INF.
      [ ! -f "$jar" ] || unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]
    done
    if [ "$scope" = compile ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done < <(find "$t/aar/$scope" -name '*.aar' 2>/dev/null | sort)
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep . | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_custom_package=com.weldara.speedglue\n' \
  "$PWD/$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"

#!/usr/bin/env bash
# Run by Maven at generate-sources: Maven puts no AAR on a class path, so this unpacks each AAR
# that the dependency plugin copied, puts its classes (classes.jar, libs/*.jar) where the compile
# and test class paths see them, and hands its res/ and manifest package to Debian's aapt, which
# makes R and the resource package (with the assets) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
res=(-S src/main/res)
packages=()
for aar in "$target"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/unpacked/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  # An AAR that main code uses goes beside the main classes and into the app's resources; the
  # test-only ones only beside the tests.
  classes="$target/test-classes"
  if [ -e "$target/aar/main/$name.aar" ]; then
    classes="$target/classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
  fi
  mkdir -p "$classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/app.ap_"

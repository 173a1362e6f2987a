#!/usr/bin/env bash
# Run by pom.xml in generate-sources: puts the classes of the AARs that Maven copied into
# target/aars on the class path, and makes R with Debian's aapt from the app's resources and theirs.
set -euo pipefail
t=target
unpack() { # $1: copied AARs, $2: where their classes go; each AAR is kept unzipped in $1/x
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    d=$1/x/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack $t/aars/main $t/classes
# test-only AARs (androidx.test's monitor, ...) go to the test class path
mkdir -p $t/aars/test-only
for aar in $t/aars/test/*.aar; do
  if [ ! -f "$t/aars/main/$(basename "$aar")" ]; then cp "$aar" $t/aars/test-only/; fi
done
unpack $t/aars/test-only $t/test-classes

res=() packages=()
for d in $t/aars/main/x/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -f "$d/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"); fi
done
mkdir -p $t/generated-sources/r $t/r/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.solriro.compliance \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/r/resources.apk

#!/usr/bin/env bash
# Unpacks the support-library AARs (classes to target/classes, androidx.test ones to
# target/test-classes) and runs Debian's aapt: com.dorbeza.srmApp.R and the resource
# APK that Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p src/main/assets $T/classes $T/test-classes $T/generated-sources/r $T/aar-res
res=() pkgs=()
for aar in $T/aar/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$T/aar-res/$name
	rm -rf "$dir" && mkdir -p "$dir"
	unzip -q -o "$aar" -d "$dir"
	out=$T/classes
	case "$name" in androidx.test*) out=$T/test-classes ;; esac
	[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res+=(-S "$dir/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
	-I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$extra" \
	-F $T/resources.ap_
# BuildConfig.java and Manifest.java are the project's own files
rm -f $T/generated-sources/r/com/dorbeza/srmApp/Manifest.java

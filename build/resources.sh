#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path and makes R and the resource package with
# Debian's aapt. Called by Maven (pom.xml) with the build directory as its argument.
set -euo pipefail
target=$1
aars=$target/aar
mkdir -p "$aars"
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
	name=$(basename "$(dirname "$(dirname "$aar")")")
	[ "$name" = library ] && name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")
	[ -d "$aars/$name" ] || unzip -qo "$aar" -d "$aars/$name"
done
mkdir -p "$target/classes" "$target/aar-test/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for dir in "$aars"/*/; do
	name=$(basename "$dir")
	if [ -f "$dir/classes.jar" ]; then
		case "$name" in
			monitor|core|runner|espresso-*) out=$target/aar-test/classes ;;
			*) out=$target/classes ;;
		esac
		unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
	fi
	case "$name" in monitor|core|runner|espresso-*) continue ;; esac
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$extra" \
	-J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.galrevo.yizhen
PROPS

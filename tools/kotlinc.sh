#!/usr/bin/env bash
# Compiles the Kotlin sources for Maven with kotlin-compiler-embeddable and the compiler plugins the
# sources use: kotlin-android-extensions (kotlinx.android.synthetic, kotlinx.android.parcel.Parcelize)
# and kapt (Glide's GlideApp, Room's DAO code). "main" runs kapt, then compiles; "test" compiles the
# tests.
# Arguments: main|test, the compiler's class path (antrun's), the project's class path.
set -e
cd "$(dirname "$0")/.."
mode=$1 kcp=$2 cp=$3
opens=()
for p in code comp file main model parser processing tree util api; do
  opens+=(--add-opens=jdk.compiler/com.sun.tools.javac.$p=ALL-UNNAMED)
done
jar() { tr ':' '\n' <<< "$kcp" | grep "/$1-[0-9.]*\.jar$"; }
kotlinc() {
  java "${opens[@]}" -Xmx3g -cp "$kcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
    -no-stdlib -no-reflect -jvm-target 1.8 -nowarn -Xskip-metadata-version-check \
    -Xnullability-annotations=@android.annotation:warn -cp "$cp" \
    -Xplugin="$(jar kotlin-android-extensions)" \
    -P plugin:org.jetbrains.kotlin.android:package=com.dravavia.wallpaper \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" "$@"
}
if [ "$mode" = main ]; then
  src=(src/main/java stubs/src target/generated-sources/r)
  gen=target/generated-sources/kapt
  rm -rf "$gen" target/kapt && mkdir -p "$gen" target/kapt/stubs target/kapt/classes target/kapt/data
  kapt=plugin:org.jetbrains.kotlin.kapt3
  ap=()
  # The annotation processors are the Glide and Room compilers with what they need.
  for j in $(tr ':' '\n' <<< "$kcp" | grep -vE '/org/jetbrains/kotlin/kotlin-(compiler|annotation-processing|android-extensions|parcelize|daemon|script)'); do
    ap+=(-P "$kapt:apclasspath=$j")
  done
  kotlinc -Xplugin="$(jar kotlin-annotation-processing-gradle)" -P "$kapt:aptMode=stubsAndApt" \
    -P "$kapt:sources=$gen" -P "$kapt:classes=target/kapt/classes" -P "$kapt:stubs=target/kapt/stubs" \
    -P "$kapt:incrementalData=target/kapt/data" -P "$kapt:correctErrorTypes=true" "${ap[@]}" \
    -d target/kapt/classes "${src[@]}"
  kotlinc -d target/classes "${src[@]}" "$gen"
else
  # Its Kotlin 2 module file cannot be read by this compiler, and the tests do not use it.
  cp=$(tr ':' '\n' <<< "$cp" | grep -v /test-parameter-injector- | paste -sd:)
  mkdir -p target/test-classes
  kotlinc -d target/test-classes src/test/java stubs/server
fi

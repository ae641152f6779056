#!/usr/bin/env bash
# Builds the stand-ins for the app's native text-to-speech libraries (stubs/native/<name>.c, see
# the README) into target/native/lib<name>.so for the machine's own JVM (x86-64 or Arm); the tests
# find them through java.library.path (surefire's argLine). Wav2Opus links Debian's libopus.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ ! -e "${JAVA_HOME:-}/include/jni.h" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p target/native
for src in stubs/native/*.c; do
    gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
        -o "target/native/lib$(basename "$src" .c).so" "$src" \
        $([ "$(basename "$src")" = Wav2Opus.c ] && echo -lopus)
done

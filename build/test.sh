#!/bin/bash
# Builds the app and runs its tests: installs Debian's aapt and framework-res when missing, and runs
# Maven on a JDK of version 21 or newer, which Robolectric needs for Android SDK 35.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    apt-get install -y aapt android-framework-res
fi
if ! java -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
    for jdk in /usr/lib/jvm/*; do
        if "$jdk/bin/java" -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
            export JAVA_HOME=$jdk PATH=$jdk/bin:$PATH
            break
        fi
    done
fi
mvn -B "${@:-test}"

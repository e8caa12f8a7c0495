#!/usr/bin/env bash
# Builds the MIDlet suite if needed and opens it in MicroEmulator's phone window, on the
# 240x320 device of emulator/device240x320. Needs a display (under Xvfb: DISPLAY=:99 ./run.sh).
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests dependency:build-classpath \
    -Dmdep.outputFile=target/emulator.classpath -Dmdep.includeScope=test
exec java -cp "$(cat target/emulator.classpath):emulator" org.microemu.app.Main \
    --device device240x320/device.xml \
    --appclasspath target/solitaire.jar com.valnezo.solitaire.GameMIDlet

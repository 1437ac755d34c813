#!/usr/bin/env bash
# Starts the stand-in backend server and the MIDlet in MicroEmulator's window: the built JAD and
# JAR, the stubs on the class path, the large device with the en-GB locale. Without a display it
# runs under Xvfb. Build first (mvn -B verify). The position the phone reports comes from
# STUBS_LOCATION (lat,lon[,accuracy in metres]).
set -euo pipefail
cd "$(dirname "$0")"
REPO=$HOME/.m2/repository
MICROEMU=$REPO/org/microemu
# The stubs come first: their MIDletTimer stands in for the emulator's.
CP=stubs/target/stubs-1.0.0.jar:$MICROEMU/microemu-javase-swing/2.0.4/microemu-javase-swing-2.0.4.jar:$MICROEMU/microemu-javase/2.0.4/microemu-javase-2.0.4.jar
CP=$CP:$MICROEMU/microemu-midp/2.0.4/microemu-midp-2.0.4.jar:$MICROEMU/microemu-cldc/2.0.4/microemu-cldc-2.0.4.jar
CP=$CP:$MICROEMU/microemu-jsr-75/2.0.4/microemu-jsr-75-2.0.4.jar:$MICROEMU/microemu-device-large/2.0.4/microemu-device-large-2.0.4.jar
CP=$CP:$REPO/asm/asm/3.1/asm-3.1.jar

java -cp stubs/target/stubs-1.0.0.jar stubs.server.BackendServer &
SERVER=$!
trap 'kill $SERVER' EXIT

RUN=(java -Dstubs.location="${STUBS_LOCATION:-47.64483,-122.141197,30}" -cp "$CP" org.microemu.app.Main
    --device stubs/device/device.xml --impl stubs.device.PhoneHttpConnector --appclassloader relaxed
    --appclasspath 001_com/target/transit-midlet-1.0.0.jar
    --propertiesjad 001_com/target/transit-midlet-1.0.0.jad com.nokia.transit.core.NokiaTransitMIDlet)
if [ -n "${DISPLAY:-}" ]; then
    "${RUN[@]}"
else
    xvfb-run -a -s "-screen 0 800x700x24" "${RUN[@]}"
fi

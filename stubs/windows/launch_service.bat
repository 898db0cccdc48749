#!/usr/bin/env bash
# STAND-IN for the Windows script that starts the background service, for this machine: starts the
# service jar in the background under the image name PLanS.exe, with this environment (ProgramData
# included), its output going to service.log beside this script. Copy it beside the client jar
# (001_systems/target), or set SERVICE_JAR to the service jar. Exits 0 once the service runs.
here=$(cd "$(dirname "$0")" && pwd)
jar="${SERVICE_JAR:-$here/../../002_systems/target/002_systems-1.0.0.jar}"
log="${SERVICE_LOG:-$here/service.log}"

service_pid() {
    for dir in /proc/[0-9]*; do
        if [ "$(tr '\0' '\n' < "$dir/cmdline" 2>/dev/null | head -n 1)" = "PLanS.exe" ]; then
            echo "${dir#/proc/}"
        fi
    done
}

if [ ! -f "$jar" ]; then
    echo "Service jar not found: $jar"
    exit 1
fi
if [ -n "$(service_pid)" ]; then
    echo "The service is already running."
    exit 1
fi

(exec -a PLanS.exe java -jar "$jar" >> "$log" 2>&1 < /dev/null &)
sleep 1
pid=$(service_pid)
if [ -n "$pid" ]; then
    echo "Service started (PID $pid), logging to $log"
    exit 0
fi
echo "The service did not start; see $log"
exit 1

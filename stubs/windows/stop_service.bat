#!/usr/bin/env bash
# STAND-IN for the Windows script that stops the background service, for this machine: stops the
# processes running under the image name PLanS.exe and waits for them to end. Exits 0 when it
# stopped one, 1 when none was running or one would not stop.
service_pids() {
    for dir in /proc/[0-9]*; do
        if [ "$(tr '\0' '\n' < "$dir/cmdline" 2>/dev/null | head -n 1)" = "PLanS.exe" ]; then
            echo "${dir#/proc/}"
        fi
    done
}

pids=$(service_pids)
if [ -z "$pids" ]; then
    echo "The service is not running."
    exit 1
fi
kill $pids
for _ in $(seq 1 50); do
    if [ -z "$(service_pids)" ]; then
        echo "Service stopped."
        exit 0
    fi
    sleep 0.2
done
echo "The service did not stop."
exit 1

#!/usr/bin/env bash
# Stand-in LAN: runs COMMAND in a network and PID namespace of its own (unshare, as root), whose only LANs
# are two veth interfaces, eth0 (10.88.1.0/24) and wlan0 (10.88.2.0/24). Behind them, in a network namespace
# of their own, stand the stand-in devices (stubs/Device.java): a Velobox on eth0 (10.88.1.10), a SmartCube on
# wlan0 (10.88.2.10), a device whose title names neither (10.88.1.30) and a Velobox that answers with an HTTP
# error status (10.88.2.30). COMMAND runs under xvfb-run -a when DISPLAY is unset, and under dbus-run-session
# with the stand-in browser (stubs/browser.sh) as default browser; it logs each URL to $BROWSER_LOG.
# All that this script starts ends with COMMAND; the exit code is COMMAND's.
# Usage: stubs/lan.sh COMMAND [ARG...]
set -u
stubs=$(cd "$(dirname "$0")" && pwd)

if [ "${LAN_NAMESPACE:-}" != 1 ]; then
    LAN_NAMESPACE=1 exec unshare -n -p -f --kill-child --mount-proc "$stubs/lan.sh" "$@"
fi
unset LAN_NAMESPACE

# Namespace der Geräte
ip link set lo up
unshare -n sleep infinity < /dev/null &
box=$!
while [ "$(readlink /proc/$box/ns/net)" = "$(readlink /proc/self/ns/net)" ]; do sleep 0.05; done

ip link add eth0 type veth peer name eth0p netns "$box"
ip link add wlan0 type veth peer name wlan0p netns "$box"
ip addr add 10.88.1.1/24 dev eth0
ip addr add 10.88.2.1/24 dev wlan0
ip link set eth0 up
ip link set wlan0 up
nsenter -t "$box" -n sh -c '
    ip link set lo up
    ip link set eth0p up
    ip link set wlan0p up
    ip addr add 10.88.1.10/24 dev eth0p
    ip addr add 10.88.1.30/24 dev eth0p
    ip addr add 10.88.2.10/24 dev wlan0p
    ip addr add 10.88.2.30/24 dev wlan0p'
nsenter -t "$box" -n java "$stubs/Device.java" \
    10.88.1.10 "Velobox V2" 200 \
    10.88.2.10 "SmartCube" 200 \
    10.88.1.30 "Network Printer" 200 \
    10.88.2.30 "Velobox" 500 < /dev/null &
for _ in $(seq 150); do
    (echo > /dev/tcp/10.88.2.30/80) 2> /dev/null && break
    sleep 0.2
done

# Stand-in-Browser als Standardbrowser
xdg=$(mktemp -d)
export XDG_DATA_HOME=$xdg/data XDG_CONFIG_HOME=$xdg/config
export BROWSER_LOG=${BROWSER_LOG:-${TMPDIR:-/tmp}/melvavo-browser.log}
mkdir -p "$XDG_DATA_HOME/applications" "$XDG_CONFIG_HOME"
cat > "$XDG_DATA_HOME/applications/standin-browser.desktop" <<DESKTOP
[Desktop Entry]
Type=Application
Name=Stand-in browser
Exec="$stubs/browser.sh" %u
MimeType=x-scheme-handler/http;x-scheme-handler/https;
DESKTOP
cat > "$XDG_CONFIG_HOME/mimeapps.list" <<MIME
[Default Applications]
x-scheme-handler/http=standin-browser.desktop
x-scheme-handler/https=standin-browser.desktop
MIME

run=(dbus-run-session -- "$@")
[ -n "${DISPLAY:-}" ] || run=(xvfb-run -a "${run[@]}")
"${run[@]}"
rc=$?
rm -rf "$xdg"
exit $rc

#!/usr/bin/env bash
# The XMPP host for runs and tests on this machine: configures Debian's prosody (apt-get install -y prosody)
# on 127.0.0.1:5222 (XMPP_HOST, XMPP_PORT; XMPP domain XMPP_DOMAIN, default localhost) with its own config
# and data under target/xmpp (XMPP_DIR), registers an account for the device and one for the app's server
# (written to $XMPP_DIR/accounts.properties; the server's account administers the host, so it may make PubSub nodes),
# and starts or stops it.
# Usage: stubs/xmpp/prosody.sh start|stop|status      (as root: prosody drops to the prosody user)
set -e
cd "$(dirname "$0")/../.."
DIR=${XMPP_DIR:-$PWD/target/xmpp}
DOMAIN=${XMPP_DOMAIN:-localhost}
PORT=${XMPP_PORT:-5222}
HOST=${XMPP_HOST:-127.0.0.1}
CFG=$DIR/prosody.cfg.lua
ctl() { prosodyctl --config "$CFG" "$@"; }

start() {
	mkdir -p "$DIR/data" "$DIR/certs"
	cat > "$CFG" <<CFG
pidfile = "$DIR/prosody.pid"
data_path = "$DIR/data"
log = { info = "$DIR/prosody.log"; error = "$DIR/prosody.err" }
interfaces = { "$HOST" }
c2s_ports = { $PORT }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "smacks"; "offline"; "posix" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
daemonize = true
admins = { "${SERVER_USER:-appserver}@$DOMAIN" }
VirtualHost "$DOMAIN"
Component "pubsub.$DOMAIN" "pubsub"
CFG
	[ "$(id -u)" = 0 ] && chown -R prosody:prosody "$DIR"
	ctl status >/dev/null 2>&1 && ctl stop >/dev/null 2>&1 || true
	ctl register "${DEVICE_USER:-device}" "$DOMAIN" "${DEVICE_PASS:-devicepass}" 2>/dev/null
	ctl register "${SERVER_USER:-appserver}" "$DOMAIN" "${SERVER_PASS:-serverpass}" 2>/dev/null
	cat > "$DIR/accounts.properties" <<P
host=$HOST
domain=$DOMAIN
port=$PORT
device.user=${DEVICE_USER:-device}
device.password=${DEVICE_PASS:-devicepass}
server.user=${SERVER_USER:-appserver}
server.password=${SERVER_PASS:-serverpass}
P
	chmod a+r "$DIR/accounts.properties"
	ctl start >/dev/null 2>&1
	for i in $(seq 50); do (exec 3<>/dev/tcp/$HOST/$PORT) 2>/dev/null && { echo "prosody up on $HOST:$PORT ($DIR)"; return 0; }; sleep 0.2; done
	echo "prosody did not start; see $DIR/prosody.err" >&2; return 1
}

case "$1" in
	start) start ;;
	stop) [ -f "$CFG" ] && ctl stop >/dev/null 2>&1 || true ;;
	status) ctl status ;;
	*) echo "usage: $0 start|stop|status" >&2; exit 2 ;;
esac

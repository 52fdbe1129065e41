#!/bin/bash
# Starts the backend on loopback: a private PostgreSQL cluster (port 5433, in server/data) and Parse
# Server (http://127.0.0.1:1337/parse), installing the npm packages when absent; returns once the
# server answers. Runs as root, as CI does: PostgreSQL runs as the user postgres.
set -euo pipefail
cd "$(dirname "$0")"
health() { curl -sf http://127.0.0.1:1337/parse/health >/dev/null; }
if health; then exit 0; fi
[ -d node_modules ] || npm ci --no-audit --no-fund
PG=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
D=$PWD/data
mkdir -p "$D"
chown postgres "$D"
[ -d "$D/pg" ] || su postgres -c "$PG/initdb -D $D/pg -U postgres --auth=trust" >/dev/null
su postgres -c "$PG/pg_ctl -D $D/pg status" >/dev/null ||
  su postgres -c "$PG/pg_ctl -D $D/pg -l $D/pg.log -o '-p 5433 -k $D -c listen_addresses=127.0.0.1' -w start" >/dev/null
psql -h 127.0.0.1 -p 5433 -U postgres -tAc "select 1 from pg_database where datname='parse'" | grep -q 1 ||
  psql -h 127.0.0.1 -p 5433 -U postgres -qc "create database parse"
nohup node_modules/.bin/parse-server config.json > "$D/parse.log" 2>&1 &
for _ in $(seq 60); do health && exit 0; sleep 1; done
cat "$D/parse.log"; exit 1

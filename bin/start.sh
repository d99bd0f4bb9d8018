#!/usr/bin/env bash
# Starts what the program needs on this machine (MariaDB, an FTP server for the office templates,
# the CAS stand-in on port 8443), then the program on port 8080.
set -e
cd "$(dirname "$0")/.."
bash bin/mariadb.sh
/usr/bin/python3 -c 'import pyftpdlib' 2>/dev/null || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq python3-pyftpdlib >/dev/null; }
mkdir -p /var/tmp/vunion-ftp
(/usr/bin/python3 -m pyftpdlib -i localhost -p 2121 -u vunion -P vunion -d /var/tmp/vunion-ftp -w >/tmp/vunion-ftp.log 2>&1 &)
(/usr/bin/python3 stubs/cas_server.py 8443 >/tmp/vunion-cas.log 2>&1 &)
exec mvn -q compile exec:exec

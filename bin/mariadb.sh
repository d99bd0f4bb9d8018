#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is absent, starts it on this machine
# and makes the program's database and user (settings jdbc.* in application.properties).
set -e
command -v mariadbd >/dev/null || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null; }
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mysqld_safe >/dev/null 2>&1 &)
    for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS vunion DEFAULT CHARSET utf8mb4;
CREATE USER IF NOT EXISTS 'vunion'@'localhost' IDENTIFIED BY 'vunion';
GRANT ALL PRIVILEGES ON *.* TO 'vunion'@'localhost';"

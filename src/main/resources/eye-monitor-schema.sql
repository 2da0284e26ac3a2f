-- Monitor DB schema: the application isolation switch and the cage metrics.
CREATE TABLE IF NOT EXISTS t_monitor_cage_switch (
    fid BIGINT NOT NULL PRIMARY KEY,
    fkey VARCHAR(200) NOT NULL,
    fvalue VARCHAR(200),
    fdesc VARCHAR(500),
    fupdatetime DATETIME,
    UNIQUE KEY uk_monitor_cage_switch_fkey (fkey)
);

CREATE TABLE IF NOT EXISTS t_monitor_cage_metrics (
    fkey VARCHAR(200) NOT NULL PRIMARY KEY,
    fvalue VARCHAR(2000)
);

INSERT IGNORE INTO t_monitor_cage_switch VALUES (1, 'cageSwitch', 'OFF', '', NOW());

// console: on
ENCON.green('Console is on. Write to it from the page with ENCON.red(msg), ENCON.green(msg), ... ENCON.custom(\'#AARRGGBB\', msg), ENCON.clear().');

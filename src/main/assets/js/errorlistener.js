// Script errors of the page go to the app's console panel.
window.onerror = function (message, source, line) {
    ENCON.red(message + (line ? ' (line ' + line + ')' : ''));
    return false;
};

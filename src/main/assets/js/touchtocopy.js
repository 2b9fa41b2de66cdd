// A tap on a <cc> element copies its text.
document.querySelectorAll('cc').forEach(function (cc) {
    cc.addEventListener('click', function () {
        var area = document.createElement('textarea');
        area.value = cc.textContent;
        document.body.appendChild(area);
        area.select();
        document.execCommand('copy');
        document.body.removeChild(area);
        ENJSI.toast('Copied to Clipboard');
    });
});

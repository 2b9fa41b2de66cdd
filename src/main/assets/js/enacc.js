// Accordion: inside <accordion>, a tap on a heading shows or hides what follows it, up to the
// next heading of the same or a higher level. Everything starts folded.
document.querySelectorAll('accordion').forEach(function (acc) {
    acc.querySelectorAll('h1, h2, h3, h4, h5, h6').forEach(function (h) {
        var level = +h.tagName.charAt(1);
        var body = [];
        for (var el = h.nextElementSibling; el; el = el.nextElementSibling) {
            if (/^H[1-6]$/.test(el.tagName) && +el.tagName.charAt(1) <= level) break;
            body.push(el);
        }
        body.forEach(function (el) { el.style.display = 'none'; });
        h.style.cursor = 'pointer';
        h.addEventListener('click', function () {
            var open = body.length > 0 && body[0].style.display !== 'none';
            body.forEach(function (el) { el.style.display = open ? 'none' : ''; });
        });
    });
});

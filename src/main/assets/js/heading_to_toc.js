// heading: totoc - a tap on a heading goes back to the table of contents (or the top).
document.querySelectorAll('h1, h2, h3, h4, h5, h6').forEach(function (h) {
    h.addEventListener('click', function () {
        var toc = document.getElementById('toc');
        if (toc) toc.scrollIntoView(); else window.scrollTo(0, 0);
    });
});

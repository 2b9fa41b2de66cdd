// heading: totop - a tap on a heading goes back to the top of the page.
document.querySelectorAll('h1, h2, h3, h4, h5, h6').forEach(function (h) {
    h.addEventListener('click', function () {
        window.scrollTo(0, 0);
    });
});

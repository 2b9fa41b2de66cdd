// A picture that does not load is looked for once more by its bare name, next to the note.
document.querySelectorAll('img').forEach(function (img) {
    var repair = function () {
        var name = (img.getAttribute('src') || '').split(/[\/\\]/).pop();
        if (img.dataset.repaired || !name) return;
        img.dataset.repaired = 'true';
        img.src = name;
    };
    if (img.complete && img.naturalWidth === 0) repair();
    else img.addEventListener('error', repair);
});

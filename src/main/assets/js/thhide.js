// A table whose header cells are all empty shows without its header row.
document.querySelectorAll('thead').forEach(function (head) {
    if (head.textContent.trim() === '') head.style.display = 'none';
});
// Tables inside <sortable> get the class sorttable.js looks for.
document.querySelectorAll('sortable table').forEach(function (table) {
    table.classList.add('sortable');
});

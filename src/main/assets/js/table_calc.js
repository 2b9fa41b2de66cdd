// A table cell holding only "#" shows the total of the numbers above it in its column.
document.querySelectorAll('table').forEach(function (table) {
    var rows = Array.prototype.slice.call(table.querySelectorAll('tbody tr'));
    rows.forEach(function (row, r) {
        Array.prototype.forEach.call(row.cells, function (cell, c) {
            if (cell.textContent.trim() !== '#') return;
            var sum = 0;
            for (var i = 0; i < r; i++) {
                var above = rows[i].cells[c];
                var n = above ? parseFloat(above.textContent.replace(/[^0-9.eE+\-]/g, '')) : NaN;
                if (!isNaN(n)) sum += n;
            }
            cell.textContent = Math.round(sum * 1e6) / 1e6;
            cell.style.fontWeight = 'bold';
        });
    });
});

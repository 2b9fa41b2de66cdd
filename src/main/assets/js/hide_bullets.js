// Lists made only of checkboxes lose their indent too.
document.querySelectorAll('ul, ol').forEach(function (list) {
    var items = list.querySelectorAll(':scope > li');
    if (items.length > 0 && list.querySelectorAll(':scope > li.checkbox').length === items.length)
        list.classList.add('checkbox-list');
});

// Task-list checkboxes carry their number in value ("00003"): tell the app which one changed.
document.querySelectorAll('input.checkbox').forEach(function (box) {
    box.addEventListener('change', function () {
        ENCheckBox.checkBox(box.value + ',' + box.checked);
    });
});

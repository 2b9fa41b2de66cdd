// ```todo blocks (and to-do files) in todo.txt style: one task a line, "x " marks it done,
// (A)/(B)/(C) its priority, +project and @context words are coloured.
document.querySelectorAll('pre > code.language-todo').forEach(function (code) {
    var list = document.createElement('div');
    list.className = 'todo';
    code.textContent.split('\n').forEach(function (line) {
        if (line.trim() === '') return;
        var item = document.createElement('div');
        var done = /^x\s/.test(line);
        var html = line.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;')
            .replace(/^\((A)\)/, '<span style="color:#dc322f">(A)</span>')
            .replace(/^\((B)\)/, '<span style="color:#859900">(B)</span>')
            .replace(/^\((C)\)/, '<span style="color:#268bd2">(C)</span>')
            .replace(/(^|\s)(\+\S+)/g, '$1<span style="color:#6c71c4">$2</span>')
            .replace(/(^|\s)(@\S+)/g, '$1<span style="color:#2aa198">$2</span>');
        item.innerHTML = html;
        if (done) {
            item.style.textDecoration = 'line-through';
            item.style.opacity = '0.6';
        }
        list.appendChild(item);
    });
    code.parentNode.replaceWith(list);
});

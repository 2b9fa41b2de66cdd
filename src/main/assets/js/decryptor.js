// type: encrypted - the password form. The app decrypts: ENJSI.decrypt(pw) opens the note
// decrypted, ENJSI.peek(pw) shows it once; an empty password uses the session password.
(function () {
    var form = document.createElement('div');
    form.id = 'decryptor';
    form.style.textAlign = 'center';
    form.innerHTML = '<p><input type="password" id="decryptor_password" placeholder="Password"></p>'
        + '<p><button id="decryptor_decrypt">Decrypt</button> <button id="decryptor_peek">Peek</button>'
        + (ENJSI.isPasswordSet() ? ' <button id="decryptor_clear">Clear password</button>' : '') + '</p>';
    document.body.appendChild(form);
    var password = function () { return document.getElementById('decryptor_password').value; };
    document.getElementById('decryptor_decrypt').onclick = function () { ENJSI.decrypt(password()); };
    document.getElementById('decryptor_peek').onclick = function () { ENJSI.peek(password()); };
    var clear = document.getElementById('decryptor_clear');
    if (clear) clear.onclick = function () { ENJSI.clearPassword(); clear.style.display = 'none'; };
})();

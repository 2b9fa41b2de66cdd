// A hashtag link in the page: <a class="hashtag" onclick="lookUpHashTag(this)">#tag</a>
function lookUpHashTag(el) {
    ENJSI.lookUpHashTag(el.textContent);
}

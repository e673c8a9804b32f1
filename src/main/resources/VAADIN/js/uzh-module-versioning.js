// Marks, in the editor's page frame, what the shown version changes against the live page
// (htmldiff is the global from htmldiff.js); the diff is re-applied whenever the frame reloads.
var versionPreview = (function () {
    var on = false;

    function frame() {
        return document.getElementsByTagName('iframe')[0];
    }

    function apply() {
        var f = frame(), doc = f && f.contentDocument;
        if (!on || !doc || !doc.body || doc.versionBody) return;
        var body = doc.body, url = f.contentWindow.location.href.split('#')[0];
        url += (url.indexOf('?') < 0 ? '?' : '&') + 'skip-versions=true';
        fetch(url).then(function (r) {
            return r.ok ? r.text() : Promise.reject(new Error(url + ': ' + r.status));
        }).then(function (html) {
            if (!on || f.contentDocument !== doc || doc.body !== body) return;
            var live = new DOMParser().parseFromString(html, 'text/html').body.innerHTML;
            var marked = body.cloneNode(false);
            marked.innerHTML = htmldiff(live, body.innerHTML);
            doc.versionBody = body;
            doc.documentElement.replaceChild(marked, body);
        });
    }

    document.addEventListener('load', function (e) {
        if (e.target === frame()) apply();
    }, true);

    return {
        showDiff: function () {
            on = true;
            apply();
        },
        hideDiff: function () {
            on = false;
            var f = frame(), doc = f && f.contentDocument;
            if (doc && doc.versionBody) {
                doc.documentElement.replaceChild(doc.versionBody, doc.body);
                doc.versionBody = null;
            }
        }
    };
})();

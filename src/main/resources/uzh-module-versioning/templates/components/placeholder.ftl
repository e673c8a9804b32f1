<div class="version-placeholder">The component ${content.parameter!} is not shown in the preview.</div>

<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>${pagetitle}</title></head><body><h1>${pagetitle}</h1>
<ul>
<li><a href="CreateKeystore">Create a keystore</a></li>
<li><a href="ModifyKeys">Manage included certificates</a></li>
</ul>
</body></html>

<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>${pagetitle}</title></head><body><h1>${pagetitle}</h1>
<h2>Create a keystore</h2>
<form method="post" action="CreateKeystore">
Country: <input name="country"><br>
State: <input name="state"><br>
Locality: <input name="locality"><br>
Organization: <input name="organization"><br>
Organizational unit: <input name="ou"><br>
Common name: <input name="cn"><br>
Email: <input name="email"><br>
Alias: <input name="alias"><br>
Keystore password: <input type="password" name="password"><br>
<input type="submit" name="newkeys" value="Create">
</form>
</body></html>

<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>${pagetitle}</title></head><body><h1>${pagetitle}</h1>
<h2>Create a new CA</h2>
<form method="post" action="CreateCa">
Country: <input name="country"><br>
State: <input name="state"><br>
Locality: <input name="locality"><br>
Organization: <input name="organization"><br>
Organizational unit: <input name="ou"><br>
Common name: <input name="cn"><br>
Email: <input name="email"><br>
Password: <input type="password" name="password"><br>
<input type="submit" name="newkeys" value="Create">
</form>
<h2>Load an existing CA</h2>
<form method="post" action="CreateCa" enctype="multipart/form-data">
CA certificate (PEM): <input type="file" name="pubkey"><br>
CA private key (PEM): <input type="file" name="privkey"><br>
Password: <input type="password" name="password"><br>
<input type="submit" value="Load">
</form>
</body></html>

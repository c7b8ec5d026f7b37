<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the data server's list: categories (cat, d, w, tot) holding their chapters (id, v, y, d, list).
     No whitespace between a category's children: TemiSvolti reads each child as an element. -->
<list>
<category cat="Il fu Mattia Pascal" d="Romanzo del 1904" w="http://it.wikipedia.org/wiki/Il_fu_Mattia_Pascal" tot="3"><c id="La trama del romanzo" v="mp-trama" y="1904" d="&lt;p&gt;Mattia Pascal si crede morto per tutti e prova a vivere come Adriano Meis.&lt;/p&gt;" list=""
/><c id="Il tema dell'identità" v="mp-identita" y="1904" d="&lt;p&gt;Senza un nome e una storia, Mattia non riesce a essere nessuno.&lt;/p&gt;" list="PLmattia"
/><c id="Il narratore inattendibile" v="mp-narratore" y="1904" d="&lt;p&gt;Chi racconta è un morto che scrive: il lettore deve dubitare.&lt;/p&gt;" list=""
/></category>
<category cat="Uno, nessuno e centomila" d="Romanzo del 1926" w="http://it.wikipedia.org/wiki/Uno,_nessuno_e_centomila" tot="2"><c id="Il naso di Moscarda" v="un-naso" y="1926" d="&lt;p&gt;Un dettaglio notato dalla moglie fa crollare l'immagine di sé.&lt;/p&gt;" list=""
/><c id="La follia come libertà" v="un-follia" y="1926" d="&lt;p&gt;Rinunciando a ogni forma, Moscarda si sente finalmente vivo.&lt;/p&gt;" list=""
/></category>
<category cat="Sei personaggi in cerca d'autore" d="Dramma del 1921" w="http://it.wikipedia.org/wiki/Sei_personaggi_in_cerca_d%27autore" tot="2"><c id="Il teatro nel teatro" v="sp-teatro" y="1921" d="&lt;p&gt;I personaggi irrompono in una prova e chiedono di essere rappresentati.&lt;/p&gt;" list=""
/><c id="Personaggi e attori" v="sp-attori" y="1921" d="&lt;p&gt;Nessun attore può rendere la verità che il personaggio porta con sé.&lt;/p&gt;" list=""
/></category>
</list>
